/*
 * Holds one route search result as a mutable bean. The 25-argument constructor copies each
 * argument into a field of the same name. After that, values change through getter/setter pairs or
 * by direct assignment to the public and package-private fields. Seven fields lie outside the
 * constructor: the three elderly/fare strings, the three ETA fields and district. A new instance
 * therefore starts with null for the first three, false and "" for the ETA fields, and "" for
 * district. Nothing is checked, parsed or derived, so each value comes back exactly as it was
 * stored.
 */
package com.galbefen.dao;

public class RouteSearchResultItem {
	/**
	 * Public, so code anywhere can assign these directly as well as through the setters. The
	 * constructor leaves the next three null until a setter or assignment fills them.
	 */
	public String elderlyPaymentMethod;
	public String elderlySpeechText;
	public String fareRemark;
	/**
	 * hasEta is not linked to etaContent or etaLastUpdate. Filling those strings leaves hasEta
	 * false unless it is set too.
	 */
	public boolean hasEta = false;
	public String etaContent = "";
	public String etaLastUpdate = "";
	/**
	 * This is only a public field, with no getter or setter. The constructor never sets it, so it
	 * stays "" unless assigned directly.
	 */
	public String district = "";
	public String getElderlyPaymentMethod() {
		return elderlyPaymentMethod;
	}
	public void setElderlyPaymentMethod(String elderlyPaymentMethod) {
		this.elderlyPaymentMethod = elderlyPaymentMethod;
	}
	public String getFareRemark() {
		return fareRemark;
	}
	public void setFareRemark(String fareRemark) {
		this.fareRemark = fareRemark;
	}
	public String getElderlySpeechText() {
		return elderlySpeechText;
	}
	public void setElderlySpeechText(String elderlySpeechText) {
		this.elderlySpeechText = elderlySpeechText;
	}
	/**
	 * These fields are package-private, so other classes in com.galbefen.dao can change them
	 * without going through the setters.
	 */
	String ROUTE_ID;
	/**
	 * ROUTE_SEQ and the two stop sequences are strings, so compareTo orders them lexically ("10"
	 * sorts before "9"). Numeric order needs parsing first.
	 */
	String ROUTE_SEQ;
	String FR_STOP_SEQ;
	String TO_STOP_SEQ;
	String ROUTE_TYPE;
	String ROUTE_MODE;
	String ROUTE_MODE_B;
	String COMPANY_NAME;
	String COMPANY_CODE;
	String HYPERLINK;
	String ROUTE_NM;
	String FR_NM;
	String TO_NM;
	/**
	 * The double pairs and the string *_HK80 fields are separate values. Nothing here derives one
	 * from the other, so setting one leaves the other unchanged.
	 */
	double FR_X;
	double FR_Y;
	double TO_X;
	double TO_Y;
	
	public String getROUTE_ID() {
		return ROUTE_ID;
	}
	public void setROUTE_ID(String rOUTE_ID) {
		ROUTE_ID = rOUTE_ID;
	}
	public String getROUTE_SEQ() {
		return ROUTE_SEQ;
	}
	public void setROUTE_SEQ(String rOUTE_SEQ) {
		ROUTE_SEQ = rOUTE_SEQ;
	}
	public String getFR_STOP_SEQ() {
		return FR_STOP_SEQ;
	}
	public void setFR_STOP_SEQ(String fR_STOP_SEQ) {
		FR_STOP_SEQ = fR_STOP_SEQ;
	}
	public String getTO_STOP_SEQ() {
		return TO_STOP_SEQ;
	}
	public void setTO_STOP_SEQ(String tO_STOP_SEQ) {
		TO_STOP_SEQ = tO_STOP_SEQ;
	}
	public String getROUTE_TYPE() {
		return ROUTE_TYPE;
	}
	public void setROUTE_TYPE(String rOUTE_TYPE) {
		ROUTE_TYPE = rOUTE_TYPE;
	}
	public String getROUTE_MODE() {
		return ROUTE_MODE;
	}
	public void setROUTE_MODE(String rOUTE_MODE) {
		ROUTE_MODE = rOUTE_MODE;
	}
	public String getCOMPANY_NAME() {
		return COMPANY_NAME;
	}
	public void setCOMPANY_NAME(String cOMPANY_NAME) {
		COMPANY_NAME = cOMPANY_NAME;
	}
	public String getCOMPANY_CODE() {
		return COMPANY_CODE;
	}
	public void setCOMPANY_CODE(String cOMPANY_CODE) {
		COMPANY_CODE = cOMPANY_CODE;
	}
	public String getHYPERLINK() {
		return HYPERLINK;
	}
	public void setHYPERLINK(String hYPERLINK) {
		HYPERLINK = hYPERLINK;
	}
	public String getROUTE_NM() {
		return ROUTE_NM;
	}
	public void setROUTE_NM(String rOUTE_NM) {
		ROUTE_NM = rOUTE_NM;
	}
	public String getFR_NM() {
		return FR_NM;
	}
	public void setFR_NM(String fR_NM) {
		FR_NM = fR_NM;
	}
	public String getTO_NM() {
		return TO_NM;
	}
	public void setTO_NM(String tO_NM) {
		TO_NM = tO_NM;
	}
	public double getFR_X() {
		return FR_X;
	}
	public void setFR_X(double fR_X) {
		FR_X = fR_X;
	}
	public double getFR_Y() {
		return FR_Y;
	}
	public void setFR_Y(double fR_Y) {
		FR_Y = fR_Y;
	}
	public double getTO_X() {
		return TO_X;
	}
	public void setTO_X(double tO_X) {
		TO_X = tO_X;
	}
	public double getTO_Y() {
		return TO_Y;
	}
	public void setTO_Y(double tO_Y) {
		TO_Y = tO_Y;
	}
	/**
	 * There is no no-argument constructor, so every caller supplies all 25 values in this exact
	 * order. Many neighbours are same-typed strings or doubles, so swapping two still compiles.
	 */
	public RouteSearchResultItem(String rOUTE_ID, String rOUTE_SEQ,
			String fR_STOP_SEQ, String tO_STOP_SEQ, String rOUTE_TYPE,
			String rOUTE_MODE, String rOUTE_MODE_B, String cOMPANY_NAME,
			String cOMPANY_CODE, String hYPERLINK, String rOUTE_NM,
			String fR_NM, String tO_NM, double fR_X, double fR_Y, double tO_X,
			double tO_Y,boolean showClock, boolean showMoney, String FR_X_HK80,
			String FR_Y_HK80, String TO_X_HK80, String TO_Y_HK80, String IS_CIRCULAR, String MAX_ROUTE_SEQ) {
		super();
		ROUTE_ID = rOUTE_ID;
		ROUTE_SEQ = rOUTE_SEQ;
		FR_STOP_SEQ = fR_STOP_SEQ;
		TO_STOP_SEQ = tO_STOP_SEQ;
		ROUTE_TYPE = rOUTE_TYPE;
		ROUTE_MODE = rOUTE_MODE;
		ROUTE_MODE_B = rOUTE_MODE_B;
		COMPANY_NAME = cOMPANY_NAME;
		COMPANY_CODE = cOMPANY_CODE;
		HYPERLINK = hYPERLINK;
		ROUTE_NM = rOUTE_NM;
		FR_NM = fR_NM;
		TO_NM = tO_NM;
		FR_X = fR_X;
		FR_Y = fR_Y;
		TO_X = tO_X;
		TO_Y = tO_Y;
		// From showClock on, the parameters share their field names exactly, which is why this. is
		// needed. Without it each parameter would be assigned to itself and the field would keep
		// its default.
		this.showClock = showClock;
		this.showMoney = showMoney;
		this.FR_X_HK80 = FR_X_HK80;
		this.FR_Y_HK80 = FR_Y_HK80;
		this.TO_X_HK80 = TO_X_HK80;
		this.TO_Y_HK80 = TO_Y_HK80;
		this.IS_CIRCULAR = IS_CIRCULAR;
		this.MAX_ROUTE_SEQ = MAX_ROUTE_SEQ;
		
	}
	/**
	 * Declared after the constructor, which Java allows. They have no initializers, so they start
	 * false and the constructor always overwrites them.
	 */
	boolean showClock;
	boolean showMoney;
	public String getIS_CIRCULAR() {
		return IS_CIRCULAR;
	}
	public void setIS_CIRCULAR(String iS_CIRCULAR) {
		IS_CIRCULAR = iS_CIRCULAR;
	}
	/**
	 * MAX_ROUTE_SEQ is a string like ROUTE_SEQ, so comparing the two is lexical unless both are
	 * parsed first.
	 */
	public String getMAX_ROUTE_SEQ() {
		return MAX_ROUTE_SEQ;
	}
	public void setMAX_ROUTE_SEQ(String mAX_ROUTE_SEQ) {
		MAX_ROUTE_SEQ = mAX_ROUTE_SEQ;
	}
	String FR_X_HK80;
	String FR_Y_HK80;
	String TO_X_HK80;
	String TO_Y_HK80;
	String IS_CIRCULAR;
	String MAX_ROUTE_SEQ;
	
	public boolean isShowMoney() {
		return showMoney;
	}
	public void setShowMoney(boolean showMoney) {
		this.showMoney = showMoney;
	}
	public boolean isShowClock() {
		return showClock;
	}
	public void setShowClock(boolean showClock) {
		this.showClock = showClock;
	}
	public String getROUTE_MODE_B() {
		return ROUTE_MODE_B;
	}
	public void setROUTE_MODE_B(String rOUTE_MODE_B) {
		ROUTE_MODE_B = rOUTE_MODE_B;
	}
	public String getFR_X_HK80() {
		return FR_X_HK80;
	}
	public void setFR_X_HK80(String fR_X_HK80) {
		FR_X_HK80 = fR_X_HK80;
	}
	public String getFR_Y_HK80() {
		return FR_Y_HK80;
	}
	public void setFR_Y_HK80(String fR_Y_HK80) {
		FR_Y_HK80 = fR_Y_HK80;
	}
	public String getTO_X_HK80() {
		return TO_X_HK80;
	}
	public void setTO_X_HK80(String tO_X_HK80) {
		TO_X_HK80 = tO_X_HK80;
	}
	public String getTO_Y_HK80() {
		return TO_Y_HK80;
	}
	public void setTO_Y_HK80(String tO_Y_HK80) {
		TO_Y_HK80 = tO_Y_HK80;
	}
	public boolean isHasEta() {
		return hasEta;
	}
	public void setHasEta(boolean hasEta) {
		this.hasEta = hasEta;
	}
	public String getEtaLastUpdate() {
		return etaLastUpdate;
	}
	public void setEtaLastUpdate(String etaLastUpdate) {
		this.etaLastUpdate = etaLastUpdate;
	}
	public String getEtaContent() {
		return etaContent;
	}
	public void setEtaContent(String etaContent) {
		this.etaContent = etaContent;
	}
	
}
