package com.e23.jnyessw;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
