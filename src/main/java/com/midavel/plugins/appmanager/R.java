package com.midavel.plugins.appmanager;

public final class R {

  private R() {}
}
