package com.soldanor.delivery.command;

enum EncoderState
{
    NONE, COPY, ADD, DEL
}
