package smartbed.sdk.core.event;

/** Posted on the RxBus to end the mattress connection: MyBedCmdService stops on it. */
public class DisconnectEvent {
}
