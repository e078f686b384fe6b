/*
 * Defines the numeric event codes as public static int fields grouped by the base each group sits
 * above. No type or method ties a code to its group, so callers find the group by comparing a code
 * with the bases; for example, 112 lies between 100 and 150 and so falls in the setup group.
 * Because no field is final, any class can reassign one, and every reader then sees the new value.
 */
package kr.co.telviren.lib;

/**
 * Group bases and their codes. Each code lies above its group base and below the next base: system
 * 1..20, events 51..55, setup 101..120, network 151..172; the meta events (100, 101, 104, 107) lie
 * in the setup range. Every value fits in 0..255. The fields
 * are not final, so they are not constant expressions and cannot serve as switch case labels.
 */
public class nEventType {

	/**
	 * The bases are declared out of numeric order (50 before 0); only the values matter.
	 */
	public static int eMF_EVNT              = 50;  // Event Log
	public static int eMF_SYSTEM            =  0;
	
	public static int eMF_SETUP             = 100;  // Setup

	/**
	 * No code in this class uses the 200 base, and 200 lies above every code declared here, so a
	 * range test from 200 matches none of them.
	 */
	public static int eMF_REC               = 200;  // REC Setup

	public static int eMF_NET               = 150;  // NET Setup

	/**
	 * 254 and 255 sit at the top of the 0..255 range, above every base and code in this class, so
	 * they match no other value here.
	 */
	public static int eMF_ANY               = 254;  // ANY
	public static int eMF_INVAIL            = 255;
	
	
 // eMF_SYSTEM
 public static int eMF_SYS_START                    	= 1;

 public static int eMF_SYS_START_WATCHDOG_REBOOT    	= 2;
 public static int eMF_SYS_START_WATCHDOG_RESET     	= 3;
 public static int eMF_SYS_END                      	= 4;
 public static int eMF_SYS_RESTART                  	= 5;
 public static int eMF_SYS_LOGIN                    	= 6;
 public static int eMF_SYS_LOGOUT                   	= 7;
 public static int eMF_SYS_BACKUP_START             	= 8;
 public static int eMF_SYS_BACKUP_END               	= 9;
 public static int eMF_SYS_EREC_START               	= 10;
 public static int eMF_SYS_EREC_END                 	= 11;
 public static int eMF_SYS_DTIME_CHANGE            	= 12;
 public static int eMF_SYS_FW_UPGRADE              	= 13;
 public static int eMF_SYS_FW_UPGRADE_REMOTE        	= 14;
 public static int eMF_SYS_SETUP_IMPORT            	= 15;
 public static int eMF_SYS_SETUP_EXPORT             	= 16;
 public static int eMF_SYS_HDD_FORMAT               	= 17;
 public static int eMF_SYS_HDD_RECFAIL              	= 18;
 public static int eMF_SYS_HDD_SMART_WARN           	= 19;
 public static int eMF_SYS_FACTORY_DEFAULT          	= 20;

  // eMF_SETUP
 public static int eMF_SETUP_BG                             = 101;
 public static int eMF_SETUP_END                            = 102;

 public static int eMF_SETUP_SYS_INFO                       = 103;
 public static int eMF_SETUP_SYS_DISPLAY                    = 104;
 public static int eMF_SETUP_SYS_USER                       = 105;
 public static int eMF_SETUP_SYS_HDD_OPT                    = 106;
 public static int eMF_SETUP_DEV_CAMERA                     = 107;
 public static int eMF_SETUP_DEV_AUDIO                      = 108;
 public static int eMF_SETUP_DEV_SENSOR                     = 109;
 public static int eMF_SETUP_DEV_MOALARM                    = 110;
 public static int eMF_SETUP_DEV_EXALARM                    = 111;
 public static int eMF_SETUP_DEV_PTZ                        = 112;
 public static int eMF_SETUP_REC_CAMERA                     = 113;
 public static int eMF_SETUP_REC_SCHEDULE                   = 114;
 public static int eMF_SETUP_REC_AUTODEL                    = 115;
 public static int eMF_SETUP_NET_INFO                       = 116;
 public static int eMF_SETUP_NET_DDNS                       = 117;
 public static int eMF_SETUP_NET_NOTIFY                     = 118;
 public static int eMF_SETUP_NET_POS                        = 119;
 public static int eMF_SETUP_QSET_INFO                      = 120;

  // eMF_EVNT
 public static int eMF_EVNT_FACE                            = 100;  // offset: 100
 /**
  * LPR 101, thermal 104 and environment sensor 107 equal eMF_SETUP_BG, eMF_SETUP_SYS_DISPLAY and
  * eMF_SETUP_DEV_CAMERA, and face 100 equals the eMF_SETUP base. A comparison with an int such as
  * 104 is therefore true for both names, so the code alone cannot tell them apart.
  */
 public static int eMF_EVNT_LPR                             = 101;  // offset: 101
 public static int eMF_EVNT_THERMAL                         = 104;  // offset: 104
 public static int eMF_EVNT_ENVIR_SENSOR                    = 107;  // offset: 107


 /**
  * Motion (52) is declared before sensor (51); the codes 51..55 still run consecutively from the
  * eMF_EVNT base.
  */
 public static int eMF_EVNT_MOTION                          = 52;
 public static int eMF_EVNT_SENSOR                          = 51;
 public static int eMF_EVNT_VLOSS                           = 53;
 public static int eMF_EVNT_DISKFULL                        = 54;
 public static int eMF_EVNT_POS                             = 55;

 
  // eMF_NET
 public static int eMF_NET_CONN                             = 151;
 public static int eMF_NET_END                              = 152;
 public static int eMF_NET_SYS_DTIME_CHANGE                = 153;
 public static int eMF_NET_SYS_RESTART                      = 154;
 public static int eMF_NET_SYS_FACTORY_DEFAULT              = 155;
 /**
  * The network setup codes follow the setup list in the same order but have no display entry, so
  * the gap to the matching setup code is not fixed: SYS_INFO goes from 103 to 156 (53 apart),
  * while SYS_USER goes from 105 to 157 and DEV_CAMERA from 107 to 159 (52 apart).
  */
 public static int eMF_NET_SETUP_SYS_INFO                   = 156;
 public static int eMF_NET_SETUP_SYS_USER                   = 157;
 public static int eMF_NET_SETUP_SYS_HDD_OPT                = 158;
 public static int eMF_NET_SETUP_DEV_CAMERA                 = 159;
 public static int eMF_NET_SETUP_DEV_AUDIO                  = 160;
 public static int eMF_NET_SETUP_DEV_SENSOR                 = 161;
 public static int eMF_NET_SETUP_DEV_MOALARM                = 162;
 public static int eMF_NET_SETUP_DEV_EXALARM                = 163;
 public static int eMF_NET_SETUP_DEV_PTZ                    = 164;
 public static int eMF_NET_SETUP_REC_CAMERA                 = 165;
 public static int eMF_NET_SETUP_REC_SCHEDULE               = 166;
 public static int eMF_NET_SETUP_REC_AUTODEL                = 167;
 public static int eMF_NET_SETUP_NET_INFO                   = 168;
 public static int eMF_NET_SETUP_NET_DDNS                   = 169;
 public static int eMF_NET_SETUP_NET_NOTIFY                 = 170;
 public static int eMF_NET_SETUP_NET_POS                    = 171;
 public static int eMF_NET_SETUP_QSET_INFO                  = 172;



}
