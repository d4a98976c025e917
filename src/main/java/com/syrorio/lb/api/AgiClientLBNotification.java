package com.syrorio.lb.api;

import java.rmi.Remote;

/**
 * The remote callback a server exports to the load balancer manager.
 */
public interface AgiClientLBNotification extends Remote
{
}
