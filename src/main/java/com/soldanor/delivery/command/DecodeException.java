package com.soldanor.delivery.command;

class DecodeException extends Exception
{
}
