/*
 * Describes one interface of an object as a graph edge. It holds a numeric mode, links to the
 * remote object and interface, and bandwidth and buffer figures. selectView writes the chosen
 * figure into view, and toString returns that text.
 */
package braneLix.commandManager;

import fenvenia.Utils.Vertex.VGraphPanel;

public class ItfInfo  implements VGraphPanel.VEdge{
	
	
	
	public enum Mode{
		IN(1),OUT(2),INOUT(3);
		
		public int num;
		private Mode(int num){
			this.num=num;
		}
		
	}
	/**
	 * mode is an Integer compared with an int, so it is unboxed and a null mode throws
	 * NullPointerException. INOUT (3) counts as neither read-only nor write-only.
	 */
	public boolean isReadOnly() {
		if (mode==Mode.IN.num)
			return true;
		return false;
	}

	public boolean isWriteOnly() {
		if (mode==Mode.OUT.num)
			return true;
		return false;
	}



	public enum ViewInfo implements VGraphPanel.VGraphPanelView {
		NOT(0,"Nothing"), 
		BPTS(1,"KBPTS"), 
		/**
		 * FIFO shares id 1 with BPTS, so toStringId gives "1" for both.
		 */
		FIFO(1,"Buffer usage");
		private int id;
		private String desc;
		private ViewInfo(int id,String desc)
		{
			this.desc = desc;
			this.id=id;
		}
		
		@Override
		public String toString()
		{
			return desc;
		}

		@Override
		public String toStringId() {
			return String.valueOf(id);
		}
	}

	public String remoteName;
	public String remoteObjectName;
	public String name;
	public Integer mode;
	public Integer  delay;
	public Integer xitf_id;
	public Integer fifo_usage;
	
	public Integer BW;
	public ObjectInfo remoteExec;
	public ItfInfo remoteItf;
	
	public int order;
	
	/**
	 * Stays null until selectView runs, so toString returns null before then.
	 */
	public String view;
	
	public ItfInfo(){
		
	}
	public String toString()
	{
		return view;
	}
	
	@Override
	public void selectView(Object selectedItem)
	{
		// A null item throws NullPointerException in the switch. An item of another type throws
		// ClassCastException.
		switch((ViewInfo) selectedItem)
		{
		case NOT:
			view="";
			break;
		// A null BW is shown as the text "null".
		case BPTS:
			view=String.valueOf(BW);
			break;
		case FIFO:
			view=(fifo_usage + " KB");
			break;
		}
	}
	

}
