package com.alveza.prodarts;

/**
 * State bits the native side keeps raised in GetAdFlags while they hold; tested as events are.
 */
public class gmAdState extends gmAdEvent {
}
