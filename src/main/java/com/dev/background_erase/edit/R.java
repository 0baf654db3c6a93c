package com.dev.background_erase.edit;

public final class R {}
