// Stand-in for the AppsFlyer attribution SDK's listener (com.appsflyer), which no registry serves
// in this old form.
package com.appsflyer;

import java.util.Map;

public interface ConversionDataListener {
    void onConversionDataLoaded(Map<String, String> conversionData);

    void onConversionFailure(String errorMessage);
}
