package com.LorvoVia.sdk.bean;

/**
 * A failed request: the server's code and description, or one of the client's own ids (see
 * Auto_JsonParseHelper and Auto_HttpPostParseHelper).
 */
public class Auto_BeanHttpError {
	public int id;
	public String description;
}
