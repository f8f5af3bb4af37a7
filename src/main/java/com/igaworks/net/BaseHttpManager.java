package com.igaworks.net;

/**
 * Base of the SDK's HTTP managers; each manager sends its requests through its own threads.
 */
public class BaseHttpManager {
}
