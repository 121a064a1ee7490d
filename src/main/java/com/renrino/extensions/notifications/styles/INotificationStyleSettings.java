/*
 * Serializable base for style settings; every concrete subclass must report its ENotificationType.
 */
package com.renrino.extensions.notifications.styles;

import java.io.Serializable;

public abstract class INotificationStyleSettings implements Serializable
{
    public abstract ENotificationType getNotificationType();
}
