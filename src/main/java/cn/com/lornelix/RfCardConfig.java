package cn.com.lornelix;

/**
 * Contactless reader settings for {@link Contactless#writeConfig(RfCardConfig)}, which sends its
 * toString(); nothing in this project builds one yet.
 */
public class RfCardConfig {
}
