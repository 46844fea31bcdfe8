/*
 * Holds one object's timing and throughput figures as a graph node, linked to its interfaces and
 * to the processor it runs on. The full constructor stores the figures and a first CPU usage of
 * cpu_usec / period. selectView then recomputes the label, usage, cpu total and periodView for the
 * chosen view, and toString, getUsage, getTotal, getPeriod and getColor read those results.
 * toStrings and listColumns give matching 13-entry rows for a table. Interfaces are grown one at a
 * time with additf or replaced by createXitfs.
 */
package braneLix.commandManager;

import java.awt.Color;
import java.text.DecimalFormat;

import fenvenia.Utils.Vertex.VGraphPanel;

/**Store an Object Info*/
public class ObjectInfo implements VGraphPanel.VNode{

	/**basics fields*/
	public String  name;		/**object name*/
	public Integer tstamp;		/**object relatime*/
	public Integer obj_id;		/**object id*/
	public Integer status;		/**execution status*/
	public Integer period;		/**period in us*/
	public Integer end_usec;	/**relinquish time*/
	public Integer max_usec;	/**maximum cpu time*/
	public Integer cpu_usec;	/**mean cpu time*/
	public Integer pe_id;		/**mapped processor*/
	/**
	 * Matches the entry count of both toStrings and listColumns, whose indexes 0 to 12 line up
	 * column by column.
	 */
	static final int NUM_FIELDS = 13;
	public ItfInfo[] itfs;
	public Double C;
	
	public String exeName;
	
	private Integer nvcs;
	public Integer core_id;
	private Integer max_end;
	public Double mean_mops;
	public Double max_mops;
	public Integer pecore_idx;

	public Integer nof_rtfaults;
	/**formating***/
	private String printview;
	private float usage;   //!< Show usage
	public ProcInfo processor;
	public int periodView;
    private String waveformName;
	
	
	/**
	 * Palette for the mapping view, picked by pecore_idx modulo its five entries. For example,
	 * pecore_idx 7 gives 7 % 5 = 2, which is orange. A negative pecore_idx gives a negative index
	 * and throws.
	 */
	Color[] colors={Color.gray,Color.blue,Color.orange,Color.yellow,Color.GREEN};
	
	/**
	 * Sets the figures to zero and itfs to an empty array. nof_rtfaults, cpu and printview stay
	 * null, so toString falls back to name until a view is selected.
	 */
	public ObjectInfo()
	{
		itfs= new ItfInfo[0];
		name=new String();
		obj_id = new Integer(0);
		status = new Integer(0);
		nvcs = new Integer(0);
		cpu_usec = new Integer(0);
		max_usec = new Integer(0);
		core_id = new Integer(0);
		end_usec=new Integer(0);
		period = new Integer(0);
		tstamp = new Integer(0);
		pe_id = new Integer(0);
		max_end = new Integer(0);
		mean_mops = new Double(0);
		max_mops = new Double(0);
		pecore_idx = new Integer(0);
		C = new Double(0);
		showName= true;
		
		
	}
	public ObjectInfo(String name,Integer obj_id,Integer status,Integer tstamp,
			  Integer period,Integer nvcs,Integer end_usec,Integer cpu_usec,
			  Integer max_usec,Integer max_end,Double mean_mops,Double max_mops,
			  Integer pe_id,Integer core_id,Integer nof_rtfaults,Double C,String waveformName){
		// Runs the default constructor first, so fields not passed in, such as pecore_idx, keep
		// their zero values.
		this();
		this.name = name;
		this.obj_id = obj_id;
		this.status = status;
		this.nvcs = nvcs;
		this.end_usec = end_usec;
		this.cpu_usec = cpu_usec;
		this.max_usec = max_usec;
		this.max_end = max_end;
		this.period = period;
		this.tstamp = tstamp;
		this.pe_id = pe_id;
		this.core_id=core_id;
		this.mean_mops=mean_mops;
		this.max_mops=max_mops;
		this.nof_rtfaults=nof_rtfaults;
		printview=name;
		// Float division: cpu_usec 250 and period 1000 give 0.25. A zero period gives Infinity or
		// NaN rather than an exception.
		usage =((float)getCPUusec()/period);
		this.C=C;
		// cpu starts at the mean CPU time so getTotal has a value before any view is chosen.
		cpu = new Double(cpu_usec);
		periodView=period;
        this.waveformName = waveformName;
	}
	
	public String waveformName(){
        return waveformName;
    }
	/**Shows the current view value and, if enabled, the name*/
	public String toString(){
		if(printview==null)
			return name;
		// Reference comparison: printview is the same object as name only when assigned from it,
		// in the constructor or the default view. Computed labels therefore take this branch,
		// giving for example "(250 us) fir" when showName is set.
		if(printview!=name){
			if(showName)
				return "("+printview + ") " + name;
			else
				return printview;
		}
		else {
			if(showName)
				return printview;
			else
				return "";
		}
	}
	
	/**Shows the processor and the core**/
	public String getPEString(){
		return pe_id.toString()+":"+core_id.toString();
		
	}
	public String[] toStrings(){
		String[] names = new String[NUM_FIELDS];
		// Pattern "00.00" pads to two digits on each side, so 5.5 becomes "05.50".
		DecimalFormat df = new DecimalFormat("00.00");
	
		names[0] = getPEString();
		names[1] = name;
		names[2] = tstamp.toString();
		names[3] = period.toString();
		names[4] = end_usec.toString();
		names[5] = max_end.toString();
		names[6] = cpu_usec.toString();
		names[7] = max_usec.toString();
		names[8] = df.format(mean_mops);
		names[9] = df.format(max_mops);
		// Percent of the period: cpu_usec 250 over period 1000 gives "25.00".
		names[10] = df.format((100*cpu_usec.doubleValue()/period.doubleValue()));
		names[11] = df.format((100*max_usec.doubleValue()/period.doubleValue()));
		// Needs the full constructor, since nof_rtfaults is null after the default one and
		// toString would throw here.
		names[12]=nof_rtfaults.toString();
		return names;
	}
	
	public static String[] listColumns(){
		String []names=new String[NUM_FIELDS];
		names[0]="PE Id";
		names[1]="Object name"; 
		names[2]="Tstamp";
		names[3]="Period (us)";
		names[4]="Relinquish (us)";
		names[5]="MAX Relinquish (us)";
		names[6]="MEAN CPU (us)";
		names[7]="MAX CPU (us)";
		names[8]="MEAN KOPTS";
		names[9]="MAX KOPTS";
		names[10]="MEAN CPU (%)";
		names[11]="MAX CPU (%)";
		names[12]="NOF RTFAULTS";		
		return names;
		
	}
	
	/**creates output interface array*/
	public void createXitfs(int num){
		
		itfs=new ItfInfo[num];
		for(int i=0;i<num;i++){
			itfs[i]=new ItfInfo();
		
		}
	}
	
	public enum ViewInfo implements VGraphPanel.VGraphPanelView {
		NOT(0,"Nothing"), 
		USECMAX(1,"Max CPU"), 
		USECMEAN(2,"Mean CPU"), 
		USAGE(3,"CPU usage"), 
		MAXMACS(4,"Max real KOPTS"),
		MEANMACS(5,"Mean real KOPTS"), 
		MACS(6,"KOPTS"),
		MAPPING(7,"Show Mapping")
		;
		private int id;
		private String desc;
		private ViewInfo(int id,String desc){
			this.desc = desc;
			this.id=id;
		}
		@Override
		public String toString(){
			return desc;
		}
		/**
		 * Linear search over values(). Returns null when no constant has that id.
		 */
		public static ViewInfo fromId(int id){
			for(int i=0;i<ViewInfo.values().length;i++){
				if (ViewInfo.values()[i].id == id)
					return ViewInfo.values()[i];
			}
			return null;
		}
		@Override
		public String toStringId() {
			return String.valueOf(id);
			
		}

	}
 public int getCPUusec(){
	 return cpu_usec;
 }
 
 public float getCPUusage(){
	 return usage;
 }
	
 public Color getMappingColor(){
	 return (colors[pecore_idx%colors.length]);
 }

	/**
	 * Copies into an array one longer and puts a new interface at the end. A null array starts
	 * over with just the new one.
	 */
	public ItfInfo additf()
	{
		if(itfs==null)
		{
			ItfInfo i=new ItfInfo();
			itfs=new ItfInfo[]{i};
			return i;
		}
		ItfInfo[] nitfs=new ItfInfo[itfs.length+1];
		for(int i=0;i<itfs.length;i++)
		nitfs[i]=itfs[i];
		itfs=nitfs;
		itfs[itfs.length-1]=new ItfInfo();
		return itfs[itfs.length-1];
	}
	private boolean showName;
	/**
	 * Returns the first interface that points at vNode by identity and whose mode is OUT. Asking
	 * about itself gives null.
	 */
	@Override
	public VGraphPanel.VEdge connectsWith(VGraphPanel.VNode vNode) {
		 if (vNode==this)
			 return null;
		for (int i=0;i<itfs.length;i++)
		{
			if (itfs[i].remoteExec==vNode&&itfs[i].isWriteOnly()){
				return itfs[i];
			}
	
		}
		return null;
	}
	public Double getTotal() {
		return cpu;
	}
	/**
	 * Stores showName and the view, then sets printview, usage, cpu and periodView together so the
	 * label, colour and totals agree. Time views divide by period. KOPTS views use 1000 ×
	 * processor.totalC as capacity: mean_mops 300 with totalC 0.6 gives usage 0.5 and periodView
	 * 600. A null view returns early and keeps the previous figures.
	 */
	@Override
	public void selectView(Object selectedItem,boolean selected)
	{
		showName=selected;
		ViewInfo view = (ViewInfo) selectedItem;
		this.currentView=view;
		// Shows at most one decimal, so 12.34 prints as "12.3".
		DecimalFormat format=new DecimalFormat("##.#");
		if (view==null)
			return;
		switch(view)
		{
		case USECMAX:
			printview=(String.valueOf(max_usec)+ " us");
			usage=(float)max_usec/period  ;
			cpu=new Double(max_usec);
			periodView=period;
			break;
		case USECMEAN:
			printview=(String.valueOf(getCPUusec())+ " us");
			usage=(float)getCPUusec()/period  ;
			cpu=new Double(cpu_usec);
			periodView=period;
			break;
		case USAGE:
			if (period>0)
			printview=format.format(100*((float)getCPUusec()/period))+"%";
			else
				printview="N/A";
			// Only the label above is guarded. usage still divides, giving a float Infinity or NaN
			// for period 0.
			usage=(float)getCPUusec()/period  ;
			cpu=new Double(cpu_usec);
			periodView=period;
			break;
		case MAXMACS:
			printview=format.format(max_mops);
			// Without a processor there is no capacity, so usage and periodView fall to 0.
			if (processor!=null)
				usage=(float)(max_mops/(1000*processor.totalC));
			else
				usage=0;
			cpu=max_mops;
			periodView=processor!=null ? (int) (1000*processor.totalC) : 0;
			break;
		case MEANMACS:
			printview=format.format(mean_mops);
			if (processor!=null)
				usage=(float)(mean_mops/(1000*processor.totalC));
			else
				usage=0;
			cpu=mean_mops;
			periodView=processor!=null ? (int) (1000*processor.totalC) : 0;
			break;
		case MACS:
			// Uses Double's own text rather than the one-decimal format.
			printview=C.toString();
			if (processor!=null)
				usage=(float)(C/(1000*processor.totalC));
			else
				usage=0;
			cpu=C;
			periodView=processor!=null ? (int) (1000*processor.totalC) : 0;
			break;
		case MAPPING:
			printview=getPEString();
			usage=(float)getCPUusec()/period  ;
			cpu=new Double(cpu_usec);
			periodView=period;
			break;
		// Reached for NOT. printview takes the name reference itself, so toString shows only the
		// name, or nothing when showName is off. cpu keeps its previous value.
		default:
			usage=(float)getCPUusec()/period  ;
			printview=name;	
			periodView=period;
			break;
		}
		
		
	}
	@Override
	public String toStringName() {
		return name;
	}
	@Override
	public VGraphPanel.VEdge[] getItfs() {
		return itfs;
	}
	@Override
	public double getUsage() {
		return usage;
	}

	private Double cpu;//!< used depending on view, if in mean macs, mean macs, if else cpu_usec.
	public int getPeriod() {
		return periodView;
	}
	private ViewInfo currentView;
	/**
	 * Needs a non-null view selected first, since currentView is null until then. Outside MAPPING,
	 * red rises and green falls with usage: usage 0.5 gives (127, 127, 40).
	 */
	@Override
	public Color getColor() {
		if (currentView.equals(ViewInfo.MAPPING))
			return getMappingColor();
		else
			// usage above 1 (an overrun) or infinite (no period) is drawn as fully used
			return new Color((int)(Math.min(getUsage(),1)*255),(int)((1-Math.min(getUsage(),1))*255),40);
	}

}
