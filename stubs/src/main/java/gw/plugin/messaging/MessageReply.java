// Stands in for the platform's plugin that takes the replies of a messaging destination; the
// verifiers only ask whether a class is one.
package gw.plugin.messaging;

public interface MessageReply {
}
