/*
 * Holds one event record as public fields that callers read and write directly; the constructor is
 * its only method.
 */
package kr.co.telviren.lib;

public class xmlEventItems {
	
	// LPR
	public String lprPlate = "";
	public String lprType = "";
	public String lprTypeName = "";
	public String lprDesc = "";
	
	// Thermal
	public String thermalType = "";
	public String thermalSetting = "";
	public String thermalCurrent = "";
	public String thermalRule = "";

	// Match results
	public int	nMatched = 0;
	public String matched_group = "";
	public String matched_name = "";
	public String matched_url = "";
	public double matched_rate = 0;
	public String ext1 = "";
	public String ext2 = "";
	public String ext3 = "";
	public String ext4 = "";
	public String ext5 = "";
	
	// Common
	public String rule = "";
	public String curValue = "";
	public String setValue = "";
	public int eType = 0;
	public int eDate = 0;
	public int eTime = 0;
	public int eCh = 0;
	public int eMilsec = 0;
	public long eTimestamp = 0L;
	public String eDateTime = "";
	
	/**
	 * Starts at -1 from this initializer alone; the constructor leaves it unchanged.
	 */
	public int reqType = -1;
	public int eSubType = -1;
	/**
	 * Has no initializer, so it starts null, and calling a method on it before it is assigned
	 * throws NullPointerException.
	 */
	public String pAddress;
	
	/**
	 * Field initializers run before this body, so these assignments repeat the values the
	 * initializers already set.
	 */
	public xmlEventItems() {
		lprPlate = "";
		lprType = "";
		lprTypeName = "";
		lprDesc = "";
		
		thermalType = "";
		thermalSetting = "";
		thermalCurrent = "";
		thermalRule = "";
		
		nMatched = 0;
		matched_group = "";
		matched_name = "";
		matched_url = "";
		matched_rate = 0;
		
		ext1 = "";
		ext2 = "";
		ext3 = "";
		ext4 = "";
		ext5 = "";
		eSubType = -1;
		
		rule = "";
		curValue = "";
		setValue = "";
	}
}
