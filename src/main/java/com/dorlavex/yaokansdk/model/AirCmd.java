package com.dorlavex.yaokansdk.model;

import java.util.HashMap;

/**
 * An air conditioner's command set (type 7), parsed from the cloud's rc_command object: each
 * entry maps a state name to what the cloud gave for it.
 */
public class AirCmd extends HashMap<String, Object> {
}
