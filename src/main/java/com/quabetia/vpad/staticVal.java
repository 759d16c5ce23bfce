/*
 * Holds process-wide mutable state as public static fields that any class in the package can read
 * and overwrite, with no synchronization or reset logic here. ZotMenuActivity overwrites spepath
 * from info.txt and sets dbPath when a model is tapped. It then reads dbPath back in init to find
 * the native library. Values last until the process ends, so a field set on one screen is still
 * seen on later screens.
 */
package com.quabetia.vpad;

public class staticVal {
	public static boolean iszshdev;//用于切换是否启用专用诊断仪
	public static boolean iszyev;//用于切换是否启用ev版
	
    public static boolean done = true;	
    static String bakPath = "/sdcard/ZyDiagSys/";    
    /**
     * ZotMenuActivity replaces this default with "/sdcard/ZyDiagSys/CarInf/<spepath>/<folder>/"
     * and later strips the first 7 characters, so any new value must keep the "/sdcard" prefix.
     */
    public static String dbPath = "/sdcard/ZyDiag/";
    public static String proType="HYF";
    public static int rate=0;
    /**
     * The default CarInf subfolder, used when /sdcard/ZyDiagSys/info.txt is absent; otherwise it
     * holds that file's trimmed text.
     */
    public static String spepath = "Zot";
    public static String carmode="zhuan";
    static String LcallMenu = "menu";
    public static int printCmd=0;
    public static boolean step2act = false;
    public static long step2actAddr = 0;
    public static int recod = 1;
    public static int saveCount = 0;
    public static boolean sysback = false;
	public static String upPath = "";
	
	public static String bmsInfo = "";
	public static String appName="zsmobev.apk";

	public static String cmd = "";
    public static String softwareID = "Z4KJCF";
	public static String chassis = "212";
	public static boolean isZot=false;//判断是否熊猫子菜单
	public static String getCurTime = "";
	public static boolean isChj=false;//判断是否三菱子菜单
	public static boolean isJumatec=false;//判断是否升级子菜单
	public static boolean isReadDTC=false;//判断读取DTC子菜单
	public static boolean isRegSucc=false;//判断注册子菜单
	public static boolean isencode=true;//判断msfcan项目
	public static boolean isSPecDevice=true;//特殊诊断仪
	public static boolean isDemo=false;//拨款手机界面展示用
	public static boolean isSpxx=false;//是否需要实时切换中英文  用于配置mz品牌界面名称
	public static  boolean isDenglu;//已登录状态 用于登陆之后 自动显示摄氏度
    public static int ecubackid=0;
    public static boolean ecumenback=false;
    public static boolean isSysJumpBack=false;
    public static boolean isSysJump=false;
    public static boolean istmpjump=false;
    public static boolean scanback=false;
    public static boolean jumpunselect=false;
	public static boolean isJumpBack;
	public static boolean isExtIns;
	public static boolean isback;
	public static String pdfpath = "";	
	public static int proDiagFlag = 0;
	public static String collectPath = "0000";
	public static String collectDir = "/sdcard/ZyDiagSys/collect";
	public static boolean isLcalled=false;
	public static boolean isSpecback=false;
    static boolean dataUpd = false;
    public static boolean vciUpd = false;
    static boolean isACtest=false;
    public static boolean isACtestBack=false;
    static boolean withinput = true;
    static boolean inputflag;
    static boolean ECUflash = false;
    static String cpPath = "";
    public static long actAddr = 0;
    public static long jumpAddr = 0;
    public static boolean scanjump=false;
    public static boolean specjump;
    public static boolean act2step=false;
    public static boolean actr2step=false;
    public static boolean menu2step=false;
    public static boolean menu2func=false;//DiagMenu opened 数据流/版本/动作/特殊: back to it, not DiagSys
    public static int carPos = 0;
    public static int ecuPos = 0;
    public static String strFlashFlag = "sendCmd";
    public static boolean downloaded=false;//下载完成初始化路径的判断
    public static boolean currentPage=true;
    public static String ECUdownName="";
    public static long modeAdr=0;
    
    static String streamDeviceACRM="";

    public static int streamDeviceButtonSta=0;
    public static boolean sysFlag = false;
    
    public static boolean downloading=false;
	public static String DtcHandbook="";
  	static String mDeviceAddress = "";
    static String mDeviceName="";
    static long protocol = 0;
    static long readDtcPosAddr = 0;
    static long clsDtcPosAddr = 0;
    static long sysIdAddr = 0;
  	public static String faultContent;
  	public static String faultPosition;

    public static int scanset = 0;
    public static String scaning = "false";
  
    /**
     * Fixed size of 80 entries; an index of 80 or more throws ArrayIndexOutOfBoundsException,
     * since nothing here grows the array.
     */
    public static long[] carLayerAddress = new long[80];
    /**
     * Same 80-entry limit as carLayerAddress; slots not yet written hold null.
     */
    public static String[] selectCarMenu = new String[80];
    
    /**
     * The same fixed 80-entry limit; unwritten slots stay 0.
     */
    public static long[] ecuLayerAddress = new long[80];
    public static String[] selectEcuMenu = new String[80];
    
    public static int menuConut = 0;
  	/**
  	 * Both int arrays have exactly 16 slots, all starting at 0.
  	 */
  	public static int[] dbkey = new int[16];
	public static int[] dbival = new int[16];
  
  	
}
