package com.dallero.sdk;

public final class R {
    private R() {}
}
