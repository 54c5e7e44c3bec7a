/*
 * Marker type that makes every bean implementing it Serializable.
 */
package com.alnolia.shopping.bean;

import java.io.Serializable;

public interface Bean extends Serializable {

}
