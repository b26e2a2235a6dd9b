/*
 * Checks one user-entered value at a time against fixed limits or values held in a shared
 * Mediator, returning an error message, or an empty string when the value passes. On success each
 * check sets the matching Mediator flag to valid. A failing check returns its message and leaves
 * the flag unchanged, since no method here sets a flag to false. Several checks read ages, goal
 * amount, inflation rate or investment figures from the Mediator, so those must be stored before
 * the dependent check runs.
 */
package com.velberio.bliss_norvorix;

import android.content.Context;

public class Validator {
	private Context context;
	private Mediator mediator;
	
	
	public Validator(Context context, Mediator mediator) {
		super();
		this.context = context;
		this.mediator = mediator;
	}


	/**
	 * Rejects names of zero or one character, so "A" fails and "Al" passes.
	 */
	public String validateName(String name){
		if(name.length() <= 1){
			return "Please Enter Your Name !";
		}
		
		return "";
	}

	public String validatePensionYr(int value){
		
		if(value == 0){
			return "Please Enter Valid No. of Years Pension You Needed!";
		}
		// Keeps retirement age plus pension years within 100: with retirement at 60 the limit is
		// 40, so 40 passes and 41 fails.
		if(value > (100-mediator.getRetire_age())){
			return "Maximum No. of Years Pension Needed is "+(100-mediator.getRetire_age())+"!";
		}else{
			mediator.setNoYrPensionValid(true);
		}
		
		return "";
	}
	public String validatePensionValue(double value){
	
		if(value < 12000){
			return "Minimum Annual Pension is 12000 !";
		}else{
			mediator.setPensionValid(true);
		}
		return "";
	}
	/**
	 * Takes no argument and reads both ages from the Mediator; retiring at the present age passes,
	 * and anything above 70 fails.
	 */
	public String validateRage(){
		
		if(mediator.getRetire_age() < mediator.getAge()){
			return "Retirement Age cannot be less than Present Age!";
		}else if(mediator.getRetire_age() > 70){
			return "Maximum Retirement Age is 70 years!";
		}else{
		mediator.setRageVAlid(true);
		}
		return "";
	}
	public String validateInflationRate(double value){
		
		
		if(value == 0){
			return "Inflation Rate should be greater than 0%!";
		}else{
			mediator.setInfaltionValid(true);
		}
		return "";
	}
	
	public String validateIntrestRate(double value){
		
		
		if(value == 0){
			return "Interest Rate should be greater than 0%!";
		}else{
			mediator.setInterestValid(true);
		}
		return "";
	}
	
	public String validateSavingIntrestRate(double value){
		
		
		if(value == 0){
			return "Savings Interest Rate should be greater than 0%!";
		}else if(value < mediator.getInflationRate()){
			return "Savings Interest Rate should be greater than Inflation Rate!";
		}else{
			mediator.setInterestValid(true);
		}
		return "";
	}
	
	public String validateGoalAmnt(long value){
		
		// The accepted range is 1000 to 10000000 inclusive, so 999 fails while 1000 and 10000000
		// pass.
		if(value == 0){
			return "Goal Amount can not be 0!";
		}else if(value < 1000){
			return "Goal Amount should be Greater than 1000 !";
		}else if(value > 10000000){
			return "Goal Amount should be Less than 1,00,00,00,00 !";
		}else{
			mediator.setGoalAmntValid(true);
		}
		return "";
	}
	public String validateMonthlySaving(long value){
		
		
		if(value == 0){
			return "Monthly Saving can not be 0!";
		}else{
			mediator.setMonthlySavingValid(true);
		}
		return "";
	}
	public String validateSavingBal(long value){
		
		
		// Uses >=, so a balance equal to the stored goal amount fails.
		if(value >= mediator.getGoalAmnt()){
			return "Saving Balance should not be Greater than Goal Amount !";
		}else{
			mediator.setSavingBalValid(true);
		}
		return "";
	}
	public String validateGoalYr(int value){
		
		
		// The upper bound is 100 minus the present age: at age 30, 70 passes and 71 fails.
		if(value == 0 || value > (100-mediator.getAge())){
			return "Goal Years should be between 0 to "+(100-mediator.getAge())+"!";
		}else{
			mediator.setGoalYrValid(true);
		}
		return "";
	}
	public String validateInvestAmnt(int value){
		
		
		if(value == 0){
			return "Investment Amount can not be 0!";
		}else{
			mediator.setInvestAmntValid(true);
		}
		return "";
	}

	public String validateTermYr(int value){
		
		
		if(value == 0){
			return "Term Value can not be 0!";
		}else{
			mediator.setTermYrValid(true);
		}
		return "";
	}
	public String validateInstlAmnt(int value){
		
		
		if(value == 0){
			return "Installment Amount should be greater than zero!";
		}else{
			mediator.setInstlAmntValid(true);
		}
		return "";
	}
	public String validateMaturityYr(int value){
		
		
		if(value == 0){
			return "Please Enter Valid Maturity Year!";
		}else if(value < mediator.getInvest_period()){
			return "Maturity year should be greater than Investment Year!";
		}else{
			mediator.setMaturityYrValid(true);
		}
		return "";
	}
	public String validateMaturityAmnt(double value){
	
		if(value == 0){
			return "Please Enter Valid Maturity Amount!";
		}else if(value <= (mediator.getInvest_amnt()*mediator.getInvest_period())){
			return "Maturity Amount should be greater than "+
			(mediator.getInvest_amnt()*mediator.getInvest_period())+"!";
		}else{
			mediator.setMaturityAmntValid(true);
		}
		return "";
	}
	
	public String validateFamilyExp(double value){
		
		if(value == 0){
			return "Please Enter Valid Amount!";
		}else{
			mediator.setFamilyExpValid(true);
		}
		return "";
	}
	public String validateSelfExp(double value){
		
		// With income 100000 and tax 20000, 79999 passes, while 80000 fails the second check
		// because the sum reaches the income.
		if(value > mediator.getAnnual_income()){
			return "Self Expenses should be less than or equal to Annual Income!";
		} else if((value + mediator.getAnnual_tax()) >= mediator.getAnnual_income()){
			return "Addition of Annual Tax & Self Expenses cannot be greater than Annual Income!";
		}else{
			mediator.setSelfExpValid(true);
		}
		return "";
	}

}
