package com.velberio.bliss_norvorix;
public class BLISSFamilyProtectorResult extends androidx.appcompat.app.AppCompatActivity {}
