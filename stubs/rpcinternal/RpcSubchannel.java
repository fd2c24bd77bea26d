// Stand-in for an RPC library's subchannel; Java, so that its transport field can be nulled after a local read.
package rpcinternal;

import rpc.CallStatus;

public class RpcSubchannel {
    public final SyncContext syncContext = new SyncContext();
    public Object shutdownDueToUpdateTask;
    public ClientTransport shutdownDueToUpdateTransport;
    public CallStatus shutdownStatus;

    public RpcSubchannel(Object updateTask, ClientTransport transport) {
        shutdownDueToUpdateTask = updateTask;
        shutdownDueToUpdateTransport = transport;
    }
}
