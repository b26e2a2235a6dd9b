/*
 * Holds no logic: each field starts at 0 or false and keeps whatever was last set. A Mediator made
 * in a form's onCreate therefore carries its values from one button press to the next. The order
 * of calls matters: a form must set a value before running a check that reads it, as Hlv sets both
 * ages before validateRage.
 */
package com.velberio.bliss_norvorix;

/**
 * Carries a finance form's values and its fields' validity flags between the form and its
 * Validator: the form sets the values that later checks compare against, Validator sets a flag
 * when a field passes, and the form opens its result only when the flags it reads are set.
 */
public class Mediator {

	/**
	 * Whole numbers; a form that truncates its input, as Hlv does with the retirement age, stores
	 * only the int part.
	 */
	private int age, retire_age, invest_period, invest_amnt;
	private long goalAmnt;
	/**
	 * Inflation rate, yearly income and yearly tax stay as the doubles read from the fields.
	 */
	private double inflationRate, annual_income, annual_tax;

	/**
	 * Every flag starts false and is changed only by its setter. A flag set true by an earlier
	 * press stays true until it is set again.
	 */
	private boolean goalAmntValid, interestValid, savingBalValid, goalYrValid, noYrPensionValid,
			pensionValid, rageValid, infaltionValid, monthlySavingValid, investAmntValid,
			termYrValid, instlAmntValid, maturityYrValid, maturityAmntValid, familyExpValid,
			selfExpValid;

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getRetire_age() {
		return retire_age;
	}

	/**
	 * Hlv.checkCommon stores the typed retirement age here before its checks run.
	 */
	public void setRetire_age(int retire_age) {
		this.retire_age = retire_age;
	}

	public int getInvest_period() {
		return invest_period;
	}

	public void setInvest_period(int invest_period) {
		this.invest_period = invest_period;
	}

	public int getInvest_amnt() {
		return invest_amnt;
	}

	public void setInvest_amnt(int invest_amnt) {
		this.invest_amnt = invest_amnt;
	}

	public long getGoalAmnt() {
		return goalAmnt;
	}

	/**
	 * Hfmg sets the goal here before validateGoalAmnt runs on the same value.
	 */
	public void setGoalAmnt(long goalAmnt) {
		this.goalAmnt = goalAmnt;
	}

	public double getInflationRate() {
		return inflationRate;
	}

	public void setInflationRate(double inflationRate) {
		this.inflationRate = inflationRate;
	}

	public double getAnnual_income() {
		return annual_income;
	}

	public void setAnnual_income(double annual_income) {
		this.annual_income = annual_income;
	}

	public double getAnnual_tax() {
		return annual_tax;
	}

	public void setAnnual_tax(double annual_tax) {
		this.annual_tax = annual_tax;
	}

	public boolean isGoalAmntValid() {
		return goalAmntValid;
	}

	public void setGoalAmntValid(boolean valid) {
		this.goalAmntValid = valid;
	}

	public boolean isInterestValid() {
		return interestValid;
	}

	public void setInterestValid(boolean valid) {
		this.interestValid = valid;
	}

	public boolean isSavingBalValid() {
		return savingBalValid;
	}

	public void setSavingBalValid(boolean valid) {
		this.savingBalValid = valid;
	}

	public boolean isGoalYrValid() {
		return goalYrValid;
	}

	public void setGoalYrValid(boolean valid) {
		this.goalYrValid = valid;
	}

	public void setNoYrPensionValid(boolean valid) {
		this.noYrPensionValid = valid;
	}

	public void setPensionValid(boolean valid) {
		this.pensionValid = valid;
	}

	public void setRageVAlid(boolean valid) {
		this.rageValid = valid;
	}

	public void setInfaltionValid(boolean valid) {
		this.infaltionValid = valid;
	}

	public void setMonthlySavingValid(boolean valid) {
		this.monthlySavingValid = valid;
	}

	public boolean isInvestAmntValid() {
		return investAmntValid;
	}

	public void setInvestAmntValid(boolean valid) {
		this.investAmntValid = valid;
	}

	public boolean isTermYrValid() {
		return termYrValid;
	}

	public void setTermYrValid(boolean valid) {
		this.termYrValid = valid;
	}

	public boolean isInstlAmntValid() {
		return instlAmntValid;
	}

	public void setInstlAmntValid(boolean valid) {
		this.instlAmntValid = valid;
	}

	public boolean isMaturityYrValid() {
		return maturityYrValid;
	}

	public void setMaturityYrValid(boolean valid) {
		this.maturityYrValid = valid;
	}

	public boolean isMaturityAmntValid() {
		return maturityAmntValid;
	}

	public void setMaturityAmntValid(boolean valid) {
		this.maturityAmntValid = valid;
	}

	public void setFamilyExpValid(boolean valid) {
		this.familyExpValid = valid;
	}

	public void setSelfExpValid(boolean valid) {
		this.selfExpValid = valid;
	}
}
