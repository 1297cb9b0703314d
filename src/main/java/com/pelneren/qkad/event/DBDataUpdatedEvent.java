/*
 * Declares an empty class with no fields or methods; only its type carries meaning.
 */
package com.pelneren.qkad.event;

public class DBDataUpdatedEvent {
}
