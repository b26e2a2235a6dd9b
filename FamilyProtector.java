package com.velberio.bliss_norvorix;
public class FamilyProtector extends androidx.appcompat.app.AppCompatActivity {}
