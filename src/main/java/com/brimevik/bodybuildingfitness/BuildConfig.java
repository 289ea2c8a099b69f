package com.brimevik.bodybuildingfitness;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
