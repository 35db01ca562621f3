/*
 * Stand-in for the Umeng app-exchange data service (the ad exchange is not available here): it
 * has no entries.
 */
package com.umeng.xp.controller;

public class ExchangeDataService {
}
