package com.elbebex.michaeladams.pulsarchessengine;

/**
 * Node of a move tree: up holds the replies to this move, right holds alternatives to it.
 */
class BookMove
{
	String move;  // eg. "7f7g"
	int count;
	BookMove up;  // variations of next move
	BookMove right;  // other responses of this latest move
	
	BookMove()
	{
		move = "";  // eg. "7f7g"
		count = 0;
		up = null;  // variations of next move
		right = null;  // other responses of this latest move
	}
}
