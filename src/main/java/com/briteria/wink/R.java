package com.briteria.wink;

public final class R {
    private R() {}
}
