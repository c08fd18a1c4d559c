package com.valtarix.fenrotra.interfaces;

/**
 * used to be implemented by Screen Subclass defined by specific application (it is for nothing but type validation)
 */
public interface IScreenByApplication
{
}
