/*
 * Bundles one TextHandler per element kind, together with the database type they are read for. All
 * handlers share the same ConnectionSupport, but each owns its own text buffer, so text collected
 * by one never mixes into another.
 */
package com.zalroro.sfdc.connect;

class ReaderSet {
	final ConnectionSupport source;
	TextHandler rootHandler;
	TextHandler groupHandler;
	TextHandler itemHandler;
	TextHandler valueHandler;

	TextHandler keyHandler;
	TextHandler labelHandler;

	TextHandler typeHandler;
	TextHandler nameHandler;
	TextHandler lengthHandler;
	TextHandler scaleHandler;
	TextHandler defaultHandler;
	TextHandler nullableHandler;
	TextHandler orderHandler;
	TextHandler indexHandler;
	TextHandler flagHandler;
	TextHandler sizeHandler;

	DatabaseType dbType;

	/**
	 * Every handler is created here with an empty buffer; dbType is stored as given, without a
	 * null check.
	 */
	ReaderSet(ConnectionSupport connectionSupport, DatabaseType dbType) {
		source = connectionSupport;

		rootHandler = new TextHandler(source);

		groupHandler = new TextHandler(source);
		itemHandler = new TextHandler(source);
		valueHandler = new TextHandler(source);

		keyHandler = new TextHandler(source);
		labelHandler = new TextHandler(source);

		typeHandler = new TextHandler(source);
		nameHandler = new TextHandler(source);
		lengthHandler = new TextHandler(source);
		scaleHandler = new TextHandler(source);
		defaultHandler = new TextHandler(source);
		nullableHandler = new TextHandler(source);
		orderHandler = new TextHandler(source);
		indexHandler = new TextHandler(source);
		flagHandler = new TextHandler(source);
		sizeHandler = new TextHandler(source);

		this.dbType = dbType;
	}
}
