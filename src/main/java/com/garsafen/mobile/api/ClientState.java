package com.garsafen.mobile.api;

/**
 * State of a transaction as the provider's progress check reports it.
 */
public enum ClientState
{
    NOTSTARTED,
    INPROGRESS,
    SUCCESS,
    FAILED
}
