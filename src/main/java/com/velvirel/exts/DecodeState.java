/*
 * Lists three decode states as plain constants with no fields or behaviour.
 */
package com.velvirel.exts;

enum DecodeState {
	SYNC_DECODER, WAIT_FINISH, COVER
}
