// Stand-in for Adjoe's user-acquisition params.
package io.adjoe.sdk;

public class AdjoeParams {
    private final String uaNetwork;
    private final String uaChannel;
    private final String uaSubPublisherCleartext;
    private final String uaSubPublisherEncrypted;
    private final String placement;

    private AdjoeParams(Builder b) {
        uaNetwork = b.uaNetwork;
        uaChannel = b.uaChannel;
        uaSubPublisherCleartext = b.uaSubPublisherCleartext;
        uaSubPublisherEncrypted = b.uaSubPublisherEncrypted;
        placement = b.placement;
    }

    @Override
    public String toString() {
        return "network=" + uaNetwork + ", channel=" + uaChannel + ", subPublisher=" + uaSubPublisherCleartext
                + "/" + uaSubPublisherEncrypted + ", placement=" + placement;
    }

    public static class Builder {
        private String uaNetwork;
        private String uaChannel;
        private String uaSubPublisherCleartext;
        private String uaSubPublisherEncrypted;
        private String placement;

        public Builder setUaNetwork(String value) {
            uaNetwork = value;
            return this;
        }

        public Builder setUaChannel(String value) {
            uaChannel = value;
            return this;
        }

        public Builder setUaSubPublisherCleartext(String value) {
            uaSubPublisherCleartext = value;
            return this;
        }

        public Builder setUaSubPublisherEncrypted(String value) {
            uaSubPublisherEncrypted = value;
            return this;
        }

        public Builder setPlacement(String value) {
            placement = value;
            return this;
        }

        public AdjoeParams build() {
            return new AdjoeParams(this);
        }
    }
}
