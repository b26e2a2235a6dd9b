/*
 * Serializable row of one year's projected values (premiums, cover, loan, surrender, payouts, tax
 * and fund figures) held as plain fields with getters and setters. Some accessors do not map one
 * to one: the RiskCoverNormal2 pair reads and writes the same field as RiskCoverNormal, and the
 * normal-annual-premium pair uses normalAnnualPremium2.
 */
package norvorix;

import java.io.Serializable;

public class PreviewModel implements Serializable {
	
	/**
	 * Int fields start at 0, so a new row can be added to directly when callers accumulate values.
	 */
	private int year, age, normalAnnualPremium2, premium,amountRecieved, loanValue, surrenderValue, riskCoverNormal, riskCoverAccidential;
	private int riskCoverAccidential2, netPremium, netAmountRecieved, taxSaved, PremiumOwn, puchasePrice; 
	/**
	 * Held as double, unlike the integer money fields.
	 */
	private double navValue, chargesDeducted;
	
	/**
	 * Serialized rows stay readable across class changes only while this value is kept.
	 */
	private static final long serialVersionUID = 1L;
	
	public void setRiskCoverNormal(int riskCoverNormal){
		this.riskCoverNormal = riskCoverNormal;
	}
	public int getRiskCoverNormal(){
		return riskCoverNormal;
	}
	
	public void setRiskCoverAccidential(int riskCoverAccidential){
		this.riskCoverAccidential = riskCoverAccidential;
	}
	public int getRiskCoverAccidential(){
		return riskCoverAccidential;
	}
	/**
	 * Shares riskCoverNormal with setRiskCoverNormal, so a value set here replaces the normal
	 * cover.
	 */
	public void setRiskCoverNormal2(int riskCoverNormal2){
		this.riskCoverNormal = riskCoverNormal2;
	}
	public int getRiskCoverNormal2(){
		return riskCoverNormal;
	}
	/**
	 * Has its own field, unlike the normal-cover pair above.
	 */
	public void setRiskCoverAccidential2(int riskCoverAccidential2){
		this.riskCoverAccidential2 = riskCoverAccidential2;
	}
	public int getRiskCoverAccidential2(){
		return riskCoverAccidential2;
	}
	
	/**
	 * Stored in normalAnnualPremium2; there is no field named normalAnnualPremium.
	 */
	public void setNormalAnnualPremium(int normalAnnualPremium){
		this.normalAnnualPremium2=normalAnnualPremium;
	}
	public int getNormalAnnualPremium(){
		return normalAnnualPremium2;
	}
	
	public void setPremium(int premium){
		this.premium = premium;
	}
	public int getPremium(){
		return premium;
	}
	public void setTaxSaved(int taxSaved){
		this.taxSaved = taxSaved;
	}
	public int getTaxSaved(){
		return taxSaved;
	}
	public void setNetPremium(int netPremium){
		this.netPremium = netPremium;
	}
	public int getNetPremium(){
		return netPremium;
	}
	
	public void setAmountRecieved(int amountRecieved){
		this.amountRecieved = amountRecieved;
	}
	public int getAmountRecieved(){
		return amountRecieved;
	}
	
	public void setLoanValue(int loanValue){
		this.loanValue = loanValue;
	}
	public int getLoanValue(){
		return loanValue;
	}
	public void setSurrenderValue(int surrenderValue){
		this.surrenderValue = surrenderValue;
	}
	public int getSurrenderValue(){
		return surrenderValue;
	}
	
	public void setAge(int age){
		this.age = age;
	}
	public int getAge(){
		return age;
	}
	public void setYear(int year){
		this.year = year;
	}
	public int getYear(){
		return year;
	}
	
	public void setPremiumOwn(int premiumOwn){
		this.PremiumOwn = premiumOwn;
	}
	public int getPremiumOwn(){
		return PremiumOwn;
	}
	public void setNetAmountRecieved(int netAmountRecieved){
		this.netAmountRecieved = netAmountRecieved;
	}
	public int getNetAmountRecieved(){
		return netAmountRecieved ;
	}
	
	public int getPuchasePrice() {
		return puchasePrice;
	}
	public void setPuchasePrice(int puchasePrice) {
		this.puchasePrice = puchasePrice;
	}
	
	public double getNavValue() {
		return navValue;
	}
	public void setNavValue(double navValue) {
		this.navValue = navValue;
	}
	
	public double getChargesDeducted() {
		return chargesDeducted;
	}
	public void setChargesDeducted(double chargesDeducted) {
		this.chargesDeducted = chargesDeducted;
	}	
	
}
