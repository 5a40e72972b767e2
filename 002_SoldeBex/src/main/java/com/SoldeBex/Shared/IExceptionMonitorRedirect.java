package com.SoldeBex.Shared;

//receives exceptions that are redirected to it
public interface IExceptionMonitorRedirect {
    public void addException(Exception e);
}
