package com.calbeto.wzking.home.answer.entity;

import java.io.Serializable;

/**
 * Reply of reward/lucky_day_info. The headers parse it and read nothing from it yet.
 */
public class LuckListEntry implements Serializable {
}
