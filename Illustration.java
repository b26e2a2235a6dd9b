package com.velberio.bliss_norvorix;
public class Illustration {}
