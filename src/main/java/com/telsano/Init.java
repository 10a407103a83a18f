/*
 * Holds the backend base URL; AppTest also starts its server on this URL's host and port.
 */
package com.telsano;

/**
 * Build settings. API_PATH is the backend's base URL: this machine, where stubs/backend.py listens.
 */
public class Init {

	public static String API_PATH = "http://localhost:8085/";
}
