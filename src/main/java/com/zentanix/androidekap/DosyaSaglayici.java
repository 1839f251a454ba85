package com.zentanix.androidekap;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.support.v4.content.FileProvider;

/**
 * The app's FileProvider for its several authorities: FileProvider 28 would look its paths up under all of them
 * as one name, so it takes them under the first; the provider then answers to every authority again.
 */
public class DosyaSaglayici extends FileProvider {

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        ProviderInfo ilk = new ProviderInfo(info);
        ilk.authority = info.authority.split(";")[0];
        super.attachInfo(context, ilk);
        setAuthorities(info.authority);
    }
}
