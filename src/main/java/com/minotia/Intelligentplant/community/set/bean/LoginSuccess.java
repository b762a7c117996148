/*
 * Declares an empty type; an instance carries no data beyond its class.
 */
package com.minotia.Intelligentplant.community.set.bean;

public class LoginSuccess {}
