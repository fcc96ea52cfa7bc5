package com.sollevel.uicallbacks;

/**
 * Notifications the host app shows on behalf of the SDK during a login.
 */
public interface INotificationsCallback
{
}
