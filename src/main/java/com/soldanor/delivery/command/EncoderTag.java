package com.soldanor.delivery.command;

class EncoderTag
{
}
