/*
 * Kinds of notification style that settings report through getNotificationType.
 */
package com.renrino.extensions.notifications.styles;

public enum ENotificationType
{
    DEFAULT, SUMMARY
}
