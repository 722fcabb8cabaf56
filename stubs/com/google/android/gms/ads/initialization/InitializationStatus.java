package com.google.android.gms.ads.initialization; public class InitializationStatus { }
