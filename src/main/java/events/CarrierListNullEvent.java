package events;

/** Posted when no carriers are known for the current MCC/MNC. */
public class CarrierListNullEvent {
}
