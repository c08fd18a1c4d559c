package com.valtarix.fenrotra.interfaces;

import android.view.View;

import java.io.Serializable;

/**
 * to be implemented by any class that is designed to control the process of standard Java Serialization of some object (prepare object to serialization - before the standard Java 
 * Serialization process, meaning prepare the entities of elements of the object that need to be serialized / deserialized)
 */
public interface SerializationControlInterface
{

	/**
	 * kind of preSerialization - prepare the class to the serializing process 
	 */
	
	public Serializable prepareSerialization();
	
	
	/**
	 * prepare serialized values objects that represent the class after deserialization process - more deserialization must to be done 
	 */
	public void processDeserialization(Serializable serialized,View view );
	
}
