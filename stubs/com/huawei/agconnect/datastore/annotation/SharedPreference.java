// Stand-in for the AGC datastore annotation: marks a field kept in a SharedPreferences file and key, through a crypto class.
package com.huawei.agconnect.datastore.annotation;

import com.huawei.agconnect.common.api.AgcCrypto;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SharedPreference {
    String fileName();

    String key();

    Class<? extends AgcCrypto> crypto();
}
