package com.huawei.agconnect.appmessaging.model;

/**
 * Kind of an in-app message; UN_SUPPORT for a type this client cannot show.
 */
public enum MessageType {
    /**
     * parse also gives UN_SUPPORT to a known type whose content object is missing.
     */
    CARD, BANNER, PICTURE, UN_SUPPORT
}
