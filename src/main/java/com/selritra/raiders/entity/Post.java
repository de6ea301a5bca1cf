/*
 * Empty serializable post type with no fields or methods of its own.
 */
package com.selritra.raiders.entity;

import java.io.Serializable;

public class Post implements Serializable {
}
