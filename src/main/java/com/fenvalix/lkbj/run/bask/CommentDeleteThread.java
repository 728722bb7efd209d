/*
 * Declares a class with no fields, constructors or methods.
 */
package com.fenvalix.lkbj.run.bask;

public class CommentDeleteThread{

}
