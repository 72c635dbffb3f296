package com.sytebex.plugins.essentials;

public final class R {
    private R() {}
}
