/*
 * Stand-in for the outside HTML parsing library's script include handler interface. The program
 * only ever passes null for it, so it has no members.
 */
package com.ralnoro.html.parsing;

public interface JavascriptIncludeHandler
{
}
