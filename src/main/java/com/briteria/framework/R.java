package com.briteria.framework;

public final class R {
}
