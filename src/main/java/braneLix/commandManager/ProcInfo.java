/*
 * Holds a processor, or one core copied from it, as a graph node. It carries free and total
 * capacity, internal bandwidth, measured CPU times and MOPTS, and links to other processors.
 * selectView turns the chosen view into viewString and usage, which toString, getUsage and
 * getColor read. addxitf and createXitfs build outgoing links, and addInputItf adds an incoming
 * link that is paired both ways with the remote end. copyCore adds core entries that share the
 * current interface array and core list.
 */
package braneLix.commandManager;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.Vector;

import fenvenia.Utils.FormatNumber;
import fenvenia.Utils.Vertex.VGraphPanel;

public class ProcInfo  implements VGraphPanel.VNode {
	
	public enum ViewInfo implements VGraphPanel.VGraphPanelView{
		TOTALMOPTS(0,"MOPTS"),
		MOPTS(1,"Free MOPTS"),
		USAGEMOPTS(4,"% MOPTS"), 
		REALMEANMOPTS(2,"Measured Mean MOPTS"),
		REALMAXMOPTS(3,"Measured Max MOPTS"),
		USAGEREALMEANMOPTS(5,"% Measured Mean MOPTS"),
		USAGEREALMAXMOPTS(6,"% Measured Max MOPTS"),
		
		MEANTIME(10,"Mean time"),
		MAXTIME(11,"Max time"),
		USAGETIME(12,"% Time"),
		
		NOFOBJ(13,"Number of Objects");
		/**
		 * The id is stored boxed and returned as decimal text by toStringId. Ids do not follow
		 * declaration order.
		 */
		private Object id;
		private String desc;
		private ViewInfo(int Id,String desc){
			this.desc = desc;
			this.id=Id;
		}
		@Override
		public String toString(){
			return desc;
		}
		@Override
		public String toStringId() {
			return String.valueOf(id);
		}
	}
	
	
	
	
	public Integer id;
	public Integer plat_family;
	public int nof_cores;
	public int nofObjects;
	public int max_cpu;
	public int mean_cpu;
	public int mean_tslot;
	public int max_mops;
	public int mean_mops;
	public  Double C   ;    
	public  Double intBW;
	public Double totalC   ;
	public  Double totalintBW;
	public String name;
	public XitfInfo []xitfs;
	private Vector<ProcInfo> cores;
	public Integer core_id;
	public String viewString;
	private double usage;
	
	/**
	 * nof_cores starts at 1 so the first copyCore gets core_id 1. C, totalC and the bandwidths
	 * stay null until set, and the MOPTS views unbox them.
	 */
	public ProcInfo(){
		cores=new Vector<ProcInfo>();
		xitfs=new XitfInfo[0];
		nofObjects=0;
		nof_cores=1;
		core_id=0;
	}
	public String toString()
	{
		return viewString;
	}
	/**
	 * id 3 with core_id 0 gives "3:0".
	 */
	public String toStringCoreId(){
		return String.valueOf(id)+":"+String.valueOf(core_id);
	}

	/**Add one interface to the processor**/
	public XitfInfo addxitf()
	{
		XitfInfo[] nxitfs=new XitfInfo[xitfs.length+1];
		for(int i=0;i<xitfs.length;i++)
			nxitfs[i]=xitfs[i];
		xitfs=nxitfs;
		xitfs[xitfs.length-1]=new XitfInfo();
		return xitfs[xitfs.length-1];
	}
	
	/**creates output interface array*/
	public void createXitfs(int num){
		
		// Replaces any existing links with num fresh entries.
		xitfs=new XitfInfo[num];
		for(int i=0;i<num;i++){
			xitfs[i]=new XitfInfo();
		
		}
	}

	/**
	 * C is free capacity, so usage is the used share 1 − C/totalC: C 0.4 with totalC 1.6 gives
	 * 0.75, shown as "75 %". Measured views divide by 1000 × totalC, so mean_mops 800 with totalC
	 * 1.6 gives 0.5. A null view throws NullPointerException in the switch.
	 */
	@Override
	public void selectView(Object selectedItem,boolean selected) {
		DecimalFormat format=new DecimalFormat("##.#");
		ViewInfo view = (ViewInfo) selectedItem;
		
		switch(view){
		case TOTALMOPTS:
			viewString=FormatNumber.divideDouble(totalC) +"GOPTS";
			usage=1- C/totalC;
			break;
		case MOPTS:
			viewString=FormatNumber.divideDouble(C) +"GOPTS";
			usage=1- C/totalC;
			break;
		case USAGEMOPTS:
			viewString=format.format(100*(1-(C/totalC)))+" %";
			usage=1- C/totalC;
			break;
		case REALMEANMOPTS:
			viewString=FormatNumber.divideDouble(mean_mops/1000.0)+"GOPTS";
			usage=mean_mops / (1000*totalC);
			break;
		case REALMAXMOPTS:
			viewString=FormatNumber.divideDouble(max_mops/1000.0)+"GOPTS";
			usage=max_mops / (1000*totalC);
			break;
		case USAGEREALMEANMOPTS:
			viewString=format.format(100*(mean_mops/(1000*totalC)))+" %";
			usage=mean_mops/(1000*totalC);
			break;
		case USAGEREALMAXMOPTS:
			viewString=format.format(100*(max_mops/(1000*totalC)))+" %";
			usage=max_mops / (1000*totalC);
			break;
		case MEANTIME:
			viewString=String.valueOf(mean_cpu)+" us";
			// A zero time slot leaves usage at 0 instead of dividing by it.
			if (mean_tslot>0)
				usage=(double)mean_cpu/(mean_tslot);
			else
				usage=0;
			break;
		case MAXTIME:
			viewString=String.valueOf(max_cpu)+" us";
			if (mean_tslot>0)
				usage=(double)mean_cpu/(mean_tslot);
			else
				usage=0;
			break;
		case USAGETIME:
			if (mean_tslot>0)
			{
				viewString=format.format(100*((double)mean_cpu/(mean_tslot))) + " %";
				usage=(double)mean_cpu/(mean_tslot);
			}
			else{
				viewString="0 %";
				usage=0;
			}
			break;
		case NOFOBJ:
			viewString=String.valueOf(nofObjects);
			if (mean_tslot>0)
				usage=(double)mean_cpu/(mean_tslot);
			else
				usage=0;
			break;
		default:
			viewString=name;
			break;
		}
		// Selected nodes show the value in parentheses with the name on a second line.
		if (selected)
			viewString="("+viewString+") \n" + name;
		
	}

	@Override
	public VGraphPanel.VEdge connectsWith(VGraphPanel.VNode vnode) {
		// A node with the same id is another core of this processor, so a fresh interface carrying
		// the internal bandwidth is returned. vnode is cast to ProcInfo, so another node type
		// throws ClassCastException. For other processors, the result is the first write-only
		// interface whose remoteProc is vnode by identity.
		if (vnode==this||((ProcInfo)vnode).id.equals(id))
		{ 
			// internal links for now
			XitfInfo x = new XitfInfo();
			x.BW=intBW;
			x.totalBW=totalintBW;
			return x;
			
		}
		else{
		 ProcInfo x = (ProcInfo) vnode;
		
		for (int i=0;i<xitfs.length;i++)
		{
			if (xitfs[i].remoteProc==x&&xitfs[i].isWriteOnly()){
				return xitfs[i];
			}
	
		}
		return null;
		}
	}

	/**
	 * Appends an IN entry pointing at remoteProc and remoteItf, then points remoteItf back at the
	 * new entry and this processor, so both ends refer to each other.
	 */
	public void addInputItf(ProcInfo remoteProc, XitfInfo remoteItf) {
		XitfInfo[] temp=new XitfInfo[xitfs.length+1];
		for (int i=0;i<xitfs.length;i++)
			temp[i]=xitfs[i];
		temp[xitfs.length]=new XitfInfo();
		temp[xitfs.length].remoteItf=remoteItf;
		temp[xitfs.length].remoteProc=remoteProc;
		temp[xitfs.length].mode=XitfInfo.Mode.IN.num;
		remoteItf.remoteItf=temp[xitfs.length];
		remoteItf.remoteProc=this;
		xitfs=temp;
	}
	@Override
	public String toStringName() {
		return name;
	}
	@Override
	public VGraphPanel.VEdge[] getItfs() {
		return xitfs;
	}

	@Override
	public double getUsage() {
		return usage;
	}

	@Override
	public Color getMappingColor() {
		return null;
	}
	
	/**
	 * The copy takes core_id from nof_cores before it is raised: the first call on "dsp" gives
	 * core_id 1, name "dsp_1" and nof_cores 2. The copy shares this processor's current xitfs
	 * array and cores vector. A later addxitf or addInputItf on either one builds a new array for
	 * that side only.
	 */
	public ProcInfo copyCore(){
		ProcInfo p=new ProcInfo();
		p.C=C;
		p.totalC=totalC;
		p.intBW=intBW;
		p.totalintBW=totalintBW;
		p.xitfs=xitfs;
		p.id=id;
		p.core_id=nof_cores;
		nof_cores++;
		p.name=name.concat("_"+p.core_id);
		p.plat_family=plat_family;
		p.cores=cores;
		cores.add(p);
		cores.add(this);
		return p;
	}
	/**
	 * usage 0.75 gives red 191 and green 63.
	 */
	@Override
	public Color getColor() {
		
		// usage above 1 (an overloaded processor) is drawn as fully used
		return new Color((int)(Math.min(getUsage(),1)*255),(int)((1-Math.min(getUsage(),1))*255),40);
	}
	

}
