package com.google.firebase.dynamiclinks; import android.net.Uri; public class PendingDynamicLinkData { public Uri getLink() { return null; } }
