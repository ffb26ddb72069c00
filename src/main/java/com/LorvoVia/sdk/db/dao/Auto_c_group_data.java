package com.LorvoVia.sdk.db.dao;

/**
 * Hands out the one board store.
 */
public class Auto_c_group_data {
	private static Auto_i_group_db group_db;

	public static synchronized Auto_i_group_db get_group_db() {
		if (group_db == null)
			group_db = new Auto_c_group_db();
		return group_db;
	}
}
